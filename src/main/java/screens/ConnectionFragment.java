package screens;

import androidx.fragment.app.Fragment;

/** A screen bound to one connection. */
public abstract class ConnectionFragment extends Fragment {
}
