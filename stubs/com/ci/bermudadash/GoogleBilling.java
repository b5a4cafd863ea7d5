package com.ci.bermudadash;

/**
 * Stand-in for Google Play in-app billing (a billing service this build can't reach). An upgrade
 * purchase answers unpaid: the listener hears that the attempt ended without a purchase.
 */
public class GoogleBilling
{
   //! Told when a purchase attempt ends, with whether the upgrade was bought.
   public interface PurchaseListener
   {
      void onPurchaseFinished(boolean purchased);
   }

   private final PurchaseListener listener;

   public GoogleBilling(PurchaseListener listener)
   {
      this.listener = listener;
   }

   public void onUpgradeAppButtonClicked(Object view)
   {
      System.out.println("GoogleBilling: in-app billing is not available, the game stays unpaid");
      listener.onPurchaseFinished(false);
   }
}
