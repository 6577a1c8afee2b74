package com.parse;

/** Lets the tests reset Parse after each one, as every test's Application initialises it again. */
public class ParseTest {
    public static void destroy() {
        Parse.destroy();
    }
}
