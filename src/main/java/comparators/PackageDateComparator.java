package comparators;

import com.server.auditor.ssh.client.models.PackageItem;

import java.util.Comparator;

/** Newest first; local ids grow with creation. */
public class PackageDateComparator implements Comparator<PackageItem> {
    @Override
    public int compare(PackageItem a, PackageItem b) {
        return Long.compare(b.getId(), a.getId());
    }
}
