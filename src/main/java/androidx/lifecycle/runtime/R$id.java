/*
 * Holds the view tree lifecycle owner id, the same value as the ktx class.
 */
package androidx.lifecycle.runtime;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131297761;
}
