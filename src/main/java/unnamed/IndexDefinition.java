/*
 * Value object describing a database index: name, uniqueness, columns and per-column sort orders.
 * The constructor fills an empty order list with ascending for every column. A definition built
 * with no orders therefore equals one built with explicit all-ascending orders. Equality treats
 * any two names starting with index_ as the same.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IndexDefinition {

	public final String name;
	public final boolean unique;
	public final List columns;
	/**
	 * Not final because the constructor replaces it when the caller passes an empty list.
	 */
	public List orders;

	public IndexDefinition(String name, boolean unique, List columns, List orders) {
		Intrinsics.checkNotNullParameter(columns, "columns");
		Intrinsics.checkNotNullParameter(orders, "orders");
		this.name = name;
		this.unique = unique;
		this.columns = columns;
		this.orders = orders;
		Collection collection = orders;
		// Without explicit orders every column defaults to ascending.
		if (collection.isEmpty()) {
			// For two columns this yields [ASC, ASC], using the enum constant's name.
			int size = columns.size();
			ArrayList list = new ArrayList(size);
			collection = list;
			for (int i = 0; i < size; ++i) {
				list.add(SortOrder.ASC.name());
			}
		}
		this.orders = (List) collection;
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof IndexDefinition)) {
			return false;
		}
		IndexDefinition other = (IndexDefinition) object;
		if (this.unique != other.unique) {
			return false;
		}
		if (!Intrinsics.areEqual(this.columns, other.columns)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.orders, other.orders)) {
			return false;
		}
		// Generated names with the "index_" prefix match any other generated name.
		if (StringsKt.startsWith(this.name, "index_", false)) {
			return StringsKt.startsWith(other.name, "index_", false);
		}
		return Intrinsics.areEqual(this.name, other.name);
	}

	@Override
	public final int hashCode() {
		// Every name with the index_ prefix contributes one fixed constant instead of its own
		// hash, which keeps hashCode consistent with the prefix rule in equals.
		int n = ((StringsKt.startsWith(this.name, "index_", false) ? -1184239155 : this.name.hashCode()) * 31 + (this.unique ? 1 : 0)) * 31;
		int columnsHash = StringBuilders.hashStep(this.columns, n, 31);
		return this.orders.hashCode() + columnsHash;
	}

	@Override
	public final String toString() {
		return StringBuilders.appendAndBuild(new StringBuilder("Index{name='").append(this.name).append("', unique=").append(this.unique).append(", columns=")
				.append(this.columns).append(", orders="), this.orders, "'}");
	}
}
