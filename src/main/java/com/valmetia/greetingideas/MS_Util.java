/*
 * A single static filepath string that any code can assign and read; it is null until set.
 */
package com.valmetia.greetingideas;

public class MS_Util {
    public static String filepath;

}
