// Stand-in for androidx.databinding (the databinding runtime is not served): the component that
// generated bindings pass along. The app's bindings declare no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
