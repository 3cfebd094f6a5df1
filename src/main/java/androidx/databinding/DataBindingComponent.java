package androidx.databinding;

/**
 * The component interface the data binding compiler writes for an app. Every binding adapter the
 * app's bindings call (adapters.*) is static, so no adapter instance is handed out here.
 */
public interface DataBindingComponent {
}
