// Stand-in for the registration and trace service. No extension is registered here and no demo
// extension is present: both checks always answer false, and nothing may make them pass.
package com.myflashlab.dependency.overrideAir;

public class MyExtension {
    public static boolean hasAnyDemoAne() {
        return false;
    }

    public static boolean isAneRegistered(String aneName) {
        return false;
    }

    public static void toTrace(String aneName, String className, String msg) {
        System.out.println(aneName + " " + className + ": " + msg);
    }
}
