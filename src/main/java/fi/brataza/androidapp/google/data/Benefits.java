/*
 * Holds the benefit list of one campaign. sortByOrder reorders that list in place by ascending
 * order value, and getBenefits returns the same list.
 */
package fi.brataza.androidapp.google.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Benefits {

    private int campaignId; // Not used atm
    private List<Benefit> benefits;

    public List<Benefit> getBenefits() {
        return benefits;
    }

    public void sortByOrder() {
        Collections.sort(benefits, new Comparator<Benefit>() {
            @Override
            public int compare(Benefit benefit1, Benefit benefit2) {
                return Integer.compare(benefit1.getOrder(), benefit2.getOrder());
            }
        });
    }
}
