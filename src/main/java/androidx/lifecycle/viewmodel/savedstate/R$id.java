/*
 * Holds both the saved state registry owner id and the view model store owner id.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
  public static final int view_tree_saved_state_registry_owner = 2131297762;
  
  public static final int view_tree_view_model_store_owner = 2131297763;
}
