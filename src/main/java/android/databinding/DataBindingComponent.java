package android.databinding;

/**
 * Data binding's generated component: the layouts declare no binding adapters, so it holds none.
 */
public interface DataBindingComponent {
}
