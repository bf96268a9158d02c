/*
 * Hosts a two-page ViewPager, a ZenriTroFragment list and a SnippetPanelFragment panel, and wires
 * both to a shared tab bar, bottom sheet buttons, a SnippetSheetCallback and the supplied
 * SelectionListener. onCreateView inflates the bindings and runs initViews, which configures both
 * pages before the pager adapter is built. Page changes move views in and out of
 * binding.container: page 0 re-adds the tab bar, while other pages empty and hide the container
 * and reset the list selection. The activity's tabLayout is shown and the page listener attached
 * in onStart, and both are undone in onStop. setSelectionListener must be called before the view
 * is created, because initViews passes the current listener into both pages.
 */
package app.zenritro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import databinding.BottomSheetBinding;
import databinding.SnippetTabsBinding;
import databinding.TabBarBinding;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;

import screens.TitleProvider;

import widgets.SnippetSheetDialog;

import panels.SnippetPanelFragment;

import java.util.ArrayList;
import java.util.List;

public final class SnippetTabsFragment extends Fragment implements TitleProvider {
    private SnippetTabsBinding binding;

    private TabBarBinding tabBarBinding;
    private BottomSheetBinding bottomSheetBinding;

    private TabLayout tabLayout;
    /**
     * Both pages are created once with this fragment, so they outlive view recreation and are
     * reconfigured on every initViews call.
     */
    private final ZenriTroFragment listFragment = new ZenriTroFragment();
    private final SnippetPanelFragment panelFragment = new SnippetPanelFragment();
    private final PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * Null until setSelectionListener runs; its value is handed to the pages only during
     * initViews, so a later call does not reach them.
     */
    private SelectionListener selectionListener;

    private final SnippetSheetCallback sheetCallback = new SnippetSheetCallback();

    /**
     * A new dialog is built and shown each time the view is created.
     */
    private void showSnippetDialog() {
        SnippetSheetDialog snippetSheetDialog = new SnippetSheetDialog();
        snippetSheetDialog.attach(requireActivity());
        snippetSheetDialog.show();
    }

    private void configureListFragment() {
        listFragment.setSelectionController(sheetCallback);
        listFragment.setSwitch(tabBarBinding.switchView);
        listFragment.setButtons(bottomSheetBinding.firstButton, bottomSheetBinding.secondButton);
        listFragment.setResultCallback(selectionListener);
    }

    private void setupTabs() {
        // The TabLayout belongs to the activity's layout rather than this fragment's binding, so
        // it is looked up through requireActivity().
        tabLayout = requireActivity().findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(binding.viewPager);
    }

    private void configurePanelFragment() {
        panelFragment.setSheetCallback(sheetCallback);
        panelFragment.setBottomButton(bottomSheetBinding.firstButton);
        panelFragment.setSelectionListener(selectionListener);
    }

    private void setupViewPager() {
        // The child fragment manager keeps the page fragments scoped to this fragment.
        SnippetPagerAdapter pagerAdapter = new SnippetPagerAdapter(getChildFragmentManager());
        List<Fragment> fragmentList = new ArrayList<>();
        // Insertion order sets the page indices: list is page 0 and panel is page 1, which
        // PageChangeListener relies on.
        fragmentList.add(listFragment);
        fragmentList.add(panelFragment);
        pagerAdapter.setFragments(fragmentList);
        binding.viewPager.setAdapter(pagerAdapter);
    }

    private void initViews() {
        tabBarBinding = TabBarBinding.inflate(getLayoutInflater(), binding.container, false);
        // The bottom sheet is inflated but not attached here; it is added to the container only by
        // SnippetSheetCallback.showActions.
        bottomSheetBinding = BottomSheetBinding.inflate(getLayoutInflater(), binding.container, false);

        // Only the tab bar is attached at first, so the container holds one child until
        // showActions adds the sheet.
        binding.container.addView(tabBarBinding.getRoot());

        // Both pages receive their callbacks and buttons before setupViewPager hands them to the
        // adapter.
        configurePanelFragment();
        configureListFragment();
        showSnippetDialog();
        setupViewPager();
        setupTabs();
    }

    /**
     * Only the two fragment objects are touched, so this works whether or not the view currently
     * exists.
     */
    public void showSnippet(SnippetItem snippetItem) {
        panelFragment.setSnippet(snippetItem);
        listFragment.setSnippetItem(snippetItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // binding must be assigned before initViews, which reads binding.container.
        binding = SnippetTabsBinding.inflate(inflater, container, false);

        initViews();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this fragment's references to the destroyed views; tabLayout keeps its reference
        // because onStop still uses it.
        binding = null;
        tabBarBinding = null;
        bottomSheetBinding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        tabLayout.setVisibility(View.VISIBLE);
        // Every start returns to the first page; the listener is added first, so a return from
        // another page restores the tab bar.
        binding.viewPager.addOnPageChangeListener(pageChangeListener);
        binding.viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the activity's shared tab layout while this fragment is stopped, undoing onStart.
        tabLayout.setVisibility(View.GONE);
        binding.viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    public interface SelectionListener {

        void onSelectionToggled(boolean closeAfterRun, ArrayList<Integer> hostIds);

        void onItemsSelected(ArrayList<Integer> sessionIds);
    }

    /**
     * Adds and removes the bottom sheet inside binding.container, which may also hold the tab bar.
     */
    private class SnippetSheetCallback implements SelectionController {

        @Override
        public void showActions() {
            // The lookup by id keeps the sheet from being added a second time while it is already
            // attached.
            if (binding.container.findViewById(R.id.bottom_snippet_container) == null) {
                binding.container.setVisibility(View.VISIBLE);
                binding.container.addView(bottomSheetBinding.getRoot());
            }
        }

        @Override
        public void onDismiss() {
            // The sheet is removed first, and the container is hidden only when nothing is left;
            // with the tab bar still attached, one child remains and the container stays visible.
            if (binding.container.getChildCount() > 0) {
                binding.container.removeView(bottomSheetBinding.getRoot());
            }
            if (binding.container.getChildCount() == 0) {
                binding.container.setVisibility(View.GONE);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Page 0 shows the tab bar above the list; other pages hide the container
        @Override
        public void onPageSelected(int position) {
            // Index 0 puts the tab bar before any bottom sheet; removeAllViews on the other pages
            // detached it, so it can be added again here.
            if (position == 0) {
                binding.container.addView(tabBarBinding.getRoot(), 0);
                binding.container.setVisibility(View.VISIBLE);
                panelFragment.resetPanel();
                listFragment.setButtons(bottomSheetBinding.firstButton, bottomSheetBinding.secondButton);
            } else {
                // Leaving page 0 collapses the list's action view, removes both tab bar and sheet,
                // and clears the list selection.
                listFragment.collapseActionView();
                binding.container.removeAllViews();
                binding.container.setVisibility(View.GONE);
                listFragment.resetSelection();
                // The first bottom button goes back to the panel, since returning to page 0 gives
                // the list both buttons again.
                panelFragment.setBottomButton(bottomSheetBinding.firstButton);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
