/*
 * Orders RankedItem values by the position of their key in the resolver's position table. Order 0
 * sorts ascending, and any other order value sorts descending.
 */
package unnamed;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class ItemOrderComparator implements Comparator {
    public ItemOrderComparator(final ItemRanking resolver, final int order) {
        this.order = order;
        this.resolver = resolver;
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        switch (this.order) {
            default: {
                // The two arguments are swapped here, which gives the descending order.
                return ComparisonsKt.compareValues(this.resolver.positions.positionOf(((RankedItem)o2).key), this.resolver.positions.positionOf(((RankedItem)o).key));
            }
            case 0: {
                return ComparisonsKt.compareValues(this.resolver.positions.positionOf(((RankedItem)o).key), this.resolver.positions.positionOf(((RankedItem)o2).key));
            }
        }
    }

    public final int order;
    public final ItemRanking resolver;
}
