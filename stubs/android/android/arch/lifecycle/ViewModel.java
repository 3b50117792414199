// Stand-in for android.arch.lifecycle viewmodel/livedata 1.1.1: not served by the registry (support 28 and the app call it).
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
