package com.ci.pvl.level;

import org.junit.Rule;
import org.junit.rules.ErrorCollector;

import java.util.concurrent.Callable;

/**
 * Named jobs within one test: each runs its steps, a failure is reported under its name and the
 * chain goes on (the game boots once per test class, so the jobs share it).
 */
public abstract class Jobs
{
   @Rule
   public ErrorCollector jobs = new ErrorCollector();

   //! Runs one job; a failure is reported under its name and the chain goes on.
   void job(final String name, final Runnable... steps)
   {
      jobs.checkSucceeds(new Callable<Object>()
      {
         public Object call() throws Exception
         {
            long start = System.currentTimeMillis();
            try
            {
               for (Runnable r : steps)
                  r.run();
            }
            catch (Throwable t)
            {
               AssertionError e = new AssertionError(name + ": " + t, t);
               System.out.println("JOB FAILED " + name + ": " + t);
               throw e;
            }
            System.out.println("JOB OK " + name + " (" + (System.currentTimeMillis() - start) + " ms)");
            return null;
         }
      });
   }

   interface Step
   {
      void run() throws Exception;
   }

   static Runnable step(final Step s)
   {
      return new Runnable()
      {
         public void run()
         {
            try
            {
               s.run();
            }
            catch (RuntimeException e)
            {
               throw e;
            }
            catch (Exception e)
            {
               throw new RuntimeException(e);
            }
         }
      };
   }

}
