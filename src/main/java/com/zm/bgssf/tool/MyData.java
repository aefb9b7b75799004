/*
 * Process-wide static strings that any class can read and write; each is null until assigned.
 */
package com.zm.bgssf.tool;

public class MyData {
	
   public static String key;
   public static String  ID;
   public static String  CardNumber;
   public static String  TRUENAME;
   public static String  Money;
   public static String  PHONENUMBER;
   public static String  NAME;
   public static String  Mobile;
   public static String IMG;
}
