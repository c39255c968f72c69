/*
 * Each constant's ordinal matches the number in its trailing comment, from 0 to 5.
 */
package garlera.applications.planmaker;

// kinds of input checking
public enum InputCheck
   {
   IC_NOCHECKING           // 0
   ,IC_PERCENTAGE          // 1
   ,IC_NUMBER              // 2
   ,IC_STRING              // 3
   ,IC_DIMENSION           // 4
   ,IC_NODEFINE            // 5
   };
