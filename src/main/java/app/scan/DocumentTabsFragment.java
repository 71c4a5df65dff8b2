/*
 * Hosts two child fragments taken from the host activity, the check list and the result, in two
 * containers, and switches between them with tab buttons. A counter shows AppConfig.frameCount,
 * which ScanResultFragment.setCheckResult raises before refreshing it here through updateCounter.
 * The done button reports to a ScanHost that the creator must assign to the host field; with none
 * assigned the button does nothing.
 */
package app.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.host.BaseActivity;
import app.util.AppConfig;
import res.R;

// Result screen of the "validate online" flow: the check list and the document result as two tabs
public class DocumentTabsFragment extends BaseFragment {

    public FrameLayout checksContainer, resultContainer;
    public TextView counterText;
    /**
     * Never set in this class, so it stays null until the creator assigns it.
     */
    public ScanHost host;

    public interface ScanHost {
        void onDone();
    }

    public static DocumentTabsFragment newInstance() {
        Bundle args = new Bundle();
        DocumentTabsFragment fragment = new DocumentTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_document_tabs, container, false);
        checksContainer = root.findViewById(R.id.checks_container);
        resultContainer = root.findViewById(R.id.result_container);
        counterText = root.findViewById(R.id.counter_text);

        // All three buttons share one listener, which tells them apart by view id.
        root.findViewById(R.id.checks_tab).setOnClickListener(clickListener);
        root.findViewById(R.id.result_tab).setOnClickListener(clickListener);
        root.findViewById(R.id.done_button).setOnClickListener(clickListener);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        BaseActivity activity = getHostActivity();
        // An existing child in the container means the children were already added, for example
        // restored with the view, so the same activity-owned fragments are not added twice;
        // without a host activity nothing is added.
        if (activity != null && getChildFragmentManager().findFragmentById(R.id.checks_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.checks_container, activity.scanResultFragment)
                    .add(R.id.result_container, activity.resultFragment)
                    .commit();
        }
        // Fills the counter at once, so passes counted before this view existed are shown.
        updateCounter();
    }

    public void updateCounter() {
        // Null before onCreateView runs, so calls from setCheckResult that arrive earlier are
        // skipped.
        if (counterText != null)
            counterText.setText(getString(R.string.scan_counter, AppConfig.frameCount));
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps that BaseFragment counts as a double click are dropped before any tab
            // switch or done call.
            if (isDoubleClick()) {
                return;
            }
            int id = v.getId();
            // The tabs are exclusive: one container is VISIBLE and the other GONE.
            if (id == R.id.checks_tab) {
                checksContainer.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            } else if (id == R.id.result_tab) {
                checksContainer.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
            } else if (id == R.id.done_button && host != null) {
                host.onDone();
            }
            // Only clicks past the double-click check are logged.
            logClick(v);
        }
    };
}
