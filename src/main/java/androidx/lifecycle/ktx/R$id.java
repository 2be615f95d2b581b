/*
 * Holds the integer view id for the view tree lifecycle owner tag.
 */
package androidx.lifecycle.ktx;

public final class R$id {
  public static final int view_tree_lifecycle_owner = 2131297761;
}
