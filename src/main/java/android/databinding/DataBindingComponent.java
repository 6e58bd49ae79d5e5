package android.databinding;

/**
 * What the data-binding compiler generates into an app that declares no binding adapters (this
 * build runs no such compiler). ViewDataBinding names it.
 */
public interface DataBindingComponent {
}
