package base.overlay.content;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

/**
 * The requests started from an overlay's content (Overlay.content): ResponseSubscribers add
 * themselves while running and remove themselves when done; disposing it, when the overlay goes
 * away, cancels the ones still running.
 */
public class OverlayContent implements Disposable, DisposableContainer {

    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    public boolean add(Disposable d) {
        return requests.add(d);
    }

    @Override
    public boolean remove(Disposable d) {
        return requests.remove(d);
    }

    @Override
    public boolean delete(Disposable d) {
        return requests.delete(d);
    }

    @Override
    public void dispose() {
        requests.dispose();
    }

    @Override
    public boolean isDisposed() {
        return requests.isDisposed();
    }
}
