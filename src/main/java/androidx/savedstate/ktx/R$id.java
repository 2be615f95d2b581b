/*
 * Holds the saved state registry owner view id, which matches the viewmodel savedstate constant.
 */
package androidx.savedstate.ktx;

public final class R$id {
  public static final int view_tree_saved_state_registry_owner = 2131297762;
}
