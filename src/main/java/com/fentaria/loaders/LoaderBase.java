package com.fentaria.loaders;

/**
 * Common message and version helpers for the scene loaders.
 */
public class LoaderBase {
    /**
     * Debug mode
     */
    public static boolean debug = false;
    static String VERSION = new String("1.0.0");
    static String VERSION_DATE = new String("August 2011");
    static String msgHeader = "[LoaderBase] ";
    static String name = "LoaderBase";
    /**
     * True until the loader banner has been printed once.
     */
    boolean firstLoad = true;

    /**
     * These getters are static, so they cannot be overridden; the banner and every msg line always
     * use the LoaderBase values.
     */
    static String getMsgHeader() {
        return msgHeader;
    }

    public static String getVersion() {
        return VERSION;
    }

    static String getVersionDate() {
        return VERSION_DATE;
    }

    static String getLoaderName() {
        return name;
    }

    /**
     * Prints a message prefixed with the loader header.
     *
     * @param s the message
     * @return always true
     */
    static boolean msg(String s) {
        System.out.println(getMsgHeader() + s);
        // The constant true lets a call sit inside a boolean expression, such as assert msg(...).
        return true;
    }

    /**
     * Prints an indented message prefixed with the loader header.
     *
     * @param s the message
     * @return always true
     */
    static boolean msgI(String s) {
        msg("    " + s);
        return true;
    }

    /**
     * Prints a message if debug is true
     *
     * @param s the method name
     * @param className the message text
     */
    static void methodMsg(String s, String className) {
        if (debug) {
            msg(s + ": " + className);
        }
    }
    
    /**
     * Prints the loader banner (first call only) and the name of the model being loaded.
     *
     * @param name the model file name
     */
    protected void dumpLoaderInfo(String name) {
        // firstLoad belongs to each instance, so each new loader object prints the banner on its
        // first call only.
        if (firstLoad) {
            System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            System.out.println( "  " + getLoaderName() + " for Cosmic Engine ");
            System.out.println( "  " + getVersionDate() + ", version " + getVersion());
            System.out.println( "  Example Studio");
            System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            firstLoad = false;
        }
        System.out.println( "");
        System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        msg("  " + getLoaderName() + " Loading Model...");
        msg("  " + name);
        System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * @return the name of the calling method when debug is on, otherwise null
     */
    protected static String getM() {
        // When debug is off this returns null, and a caller concatenating it prints "null".
        String m = null;
        if( debug ) {
            // A new Throwable records the current stack, where element 0 is getM itself and
            // element 1 is its caller.
            Throwable t = new Throwable();
            StackTraceElement [] st = t.getStackTrace();
            // getStackTrace may return an empty array when the VM leaves out stack frames.
            if( st.length <= 0 ) {
                m = "[No Stack Information Available]";
            }else {
                if( st.length >= 2 ) {
                    // get immediate caller
                    m = st[1].getMethodName();
                }
            }
        }
        return m;
    }
}
