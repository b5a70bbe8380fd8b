package model;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Objects;

import format.ToStringBuilder;

import modeltype.ModelKind;

import compare.EqualityUtil;

public abstract class ModelBase {
	static {
		new EnumMap<>(ModelKind.class);
		new EnumMap<>(ModelKind.class);
	}

	/**
	 * These methods are final, so every subclass shares one definition of toString, equals and
	 * hashCode.
	 */
	@Override
	public final String toString() {
		ToStringBuilder builder = new ToStringBuilder();
		builder.add("modelName");
		builder.add("baseModel");
		builder.add("modelType");
		return builder.toString();
	}

	@Override
	public final boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ModelBase)) {
			return false;
		}
		Objects.requireNonNull((ModelBase) o);
		return EqualityUtil.equal(null, null) && EqualityUtil.equal(null, null) && EqualityUtil.equal(null, null);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(new Object[]{null, null, null});
	}
}
