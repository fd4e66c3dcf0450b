package androidx.databinding;

/**
 * The component interface that the data binding compiler generates into the app. No layout of this
 * app uses a binding adapter, so it declares nothing.
 */
public interface DataBindingComponent {
}
