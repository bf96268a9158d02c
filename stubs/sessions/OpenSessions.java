// Stand-in for the SSH service's open terminal sessions: an in-memory list of session ids, empty until something adds to it.
package sessions;

import java.util.ArrayList;
import java.util.List;

public final class OpenSessions {
    public static final List<Integer> IDS = new ArrayList<>();
}
