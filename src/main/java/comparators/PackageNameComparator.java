/*
 * Orders packages by label alphabetically, ignoring letter case, so 'apt' comes before 'Backup'.
 */
package comparators;

import com.server.auditor.ssh.client.models.PackageItem;

import java.util.Comparator;

public class PackageNameComparator implements Comparator<PackageItem> {
    @Override
    public int compare(PackageItem a, PackageItem b) {
        return a.getLabel().compareToIgnoreCase(b.getLabel());
    }
}
