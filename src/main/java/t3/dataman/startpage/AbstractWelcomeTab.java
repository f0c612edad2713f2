package t3.dataman.startpage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.tabs.TabContent;

/** Base of the start tabs: subscriptions are made on initialize and disposed with the tab. */
public abstract class AbstractWelcomeTab extends TabContent {
    private final List<Supplier<Disposable>> subscriptionSuppliers = new ArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    protected AbstractWelcomeTab(Composite parent, int style) {
        super(parent, style);
        addDisposeListener(e -> subscriptions.dispose());
    }

    protected void addSubscription(Supplier<Disposable> supplier) {
        subscriptionSuppliers.add(supplier);
    }

    @Override
    public void initialize() {
        subscriptionSuppliers.forEach(supplier -> subscriptions.add(supplier.get()));
    }
}
