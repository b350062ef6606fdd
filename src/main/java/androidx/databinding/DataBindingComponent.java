package androidx.databinding;

/**
 * Stands in for the interface the data-binding compiler normally generates. Java (not Kotlin) so
 * that Kotlin resolves the references to it inside the databinding-runtime classes
 * (ViewDataBinding, DataBinderMapper).
 */
public interface DataBindingComponent {}
