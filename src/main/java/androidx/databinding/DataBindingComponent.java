package androidx.databinding;

// What the data-binding compiler generates for an app without binding adapters; there is no such compiler here.
public interface DataBindingComponent {
}
