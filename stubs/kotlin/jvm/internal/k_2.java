// Stand-in for a helper of the host program: the flag set when the crash shield is on.
package kotlin.jvm.internal;

public final class k_2 {
    public static boolean b;
}
