/*
 * Holds one number as a double (int input is widened) and offers inclusive or exclusive range
 * checks, plus the raw value or a truncated int.
 */
package de.jallefen.util.arithmetic;

public class FNumber
{
   private double mNumber;

   public FNumber(int pValue)
   {
      mNumber = pValue;
   }

   public FNumber(double pValue)
   {
      mNumber = pValue;
   }

   public boolean inRange(double pLow, double pHigh)
   {
      if ((mNumber >= pLow) && (mNumber <= pHigh)) return true;
      return false;
   }

   public boolean inRange(double pLow, double pHigh, boolean pExclude)
   {
      if (pExclude == true)
      {
         if ((mNumber > pLow) && (mNumber < pHigh)) return true;
         else return false;
      }
      return inRange(pLow, pHigh);
   }

   public int getInteger()
   {
      // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2, values past the int
      // range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
      return (int)mNumber;
   }

   public double getValue()
   {
      return mNumber;
   }
}
