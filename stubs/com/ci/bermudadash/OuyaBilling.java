package com.ci.bermudadash;

/**
 * Stand-in for the OUYA console store (a billing service this build can't reach). This machine is
 * not an OUYA, so isOuya() answers false; the store, if asked, sells nothing and the game stays
 * unpaid. The listener hears of each attempt.
 */
public class OuyaBilling
{
   private final GoogleBilling.PurchaseListener listener;

   public OuyaBilling(GoogleBilling.PurchaseListener listener)
   {
      this.listener = listener;
   }

   public boolean isOuya()
   {
      return false;
   }

   public void showOuyaStore()
   {
      System.out.println("OuyaBilling: the OUYA store is not available, the game stays unpaid");
      listener.onPurchaseFinished(false);
   }
}
