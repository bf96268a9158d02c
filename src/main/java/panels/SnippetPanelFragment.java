/*
 * Lists the open sessions with checkboxes and keeps a bottom sheet in step with the checks: any
 * check shows the run button with a count, and none dismisses the sheet. A click on that button
 * maps the checked positions back to session ids for the selection listener. setSheetCallback,
 * setSelectionListener and setBottomButton must all be called before the user taps, since the
 * click paths use each of them.
 */
package panels;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

import app.zenritro.SelectionController;
import app.zenritro.SnippetTabsFragment;
import sessions.OpenSessions;

/**
 * The open terminal sessions as a checkable list. The bottom button runs the snippet on the
 * checked sessions.
 */
public class SnippetPanelFragment extends Fragment {
    /**
     * Copied from the open sessions when the fragment is created; position i in the list is
     * sessionIds[i].
     */
    private final ArrayList<Integer> sessionIds = new ArrayList<>(OpenSessions.IDS);
    private SelectionController sheetCallback;
    private SnippetTabsFragment.SelectionListener selectionListener;
    private Button button;
    private ListView listView;

    public void setSheetCallback(SelectionController sheetCallback) {
        this.sheetCallback = sheetCallback;
    }

    public void setSelectionListener(SnippetTabsFragment.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /** The run goes through the selection listener, which knows the snippet already. */
    public void setSnippet(SnippetItem snippetItem) {
    }

    public void setBottomButton(Button button) {
        this.button = button;
        button.setOnClickListener(v -> {
            ArrayList<Integer> checked = new ArrayList<>();
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            for (int i = 0; i < sessionIds.size(); i++) {
                // With sessions [4, 7, 9] and rows 0 and 2 checked, the listener gets [4, 9].
                if (positions.get(i)) checked.add(sessionIds.get(i));
            }
            selectionListener.onItemsSelected(checked);
        });
    }

    public void resetPanel() {
        // Unchecks every row and redraws; updateSheet then sees zero checks and dismisses the
        // sheet.
        listView.clearChoices();
        listView.requestLayout();
        updateSheet();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> titles = new ArrayList<>();
        for (int id : sessionIds) {
            titles.add(getString(R.string.snippet_run_session, id));
        }
        listView = new ListView(requireContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, titles));
        // The list updates its checked state before calling this, so the count includes the tap.
        listView.setOnItemClickListener((parent, view, position, id) -> updateSheet());
        return listView;
    }

    /** Shows the run button while a session is checked, and hides the sheet otherwise. */
    private void updateSheet() {
        int count = listView.getCheckedItemCount();
        if (count == 0) {
            sheetCallback.onDismiss();
            return;
        }
        sheetCallback.showActions();
        // The button must sit in a ViewSwitcher. It flips only when the button is not already
        // shown, since flipping again would hide it.
        ViewSwitcher switcher = (ViewSwitcher) button.getParent();
        if (switcher.getCurrentView() != button) switcher.showNext();
        // One check picks the singular string and more pick the plural; either one is formatted
        // with the count, such as 3.
        button.setText(String.format(getString(count == 1 ? R.string.run_snippet_on_target : R.string.run_snippet_on_targets), count));
    }
}
