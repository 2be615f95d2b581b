/*
 * Holds the integer view id for the view tree view model store owner.
 */
package androidx.lifecycle.viewmodel.ktx;

public final class R$id {
  public static final int view_tree_view_model_store_owner = 2131297763;
}
