package game.utils;

/**
 * A value that may be absent. Own type, since java.util.Optional needs Android API 24; it adds the
 * runIf* callbacks.
 */
public final class Optional<T> {
	/**
	 * One shared instance serves every empty value.
	 */
	private static final Optional<?> EMPTY = new Optional<>(null);

	private final T value;

	private Optional(T value) {
		this.value = value;
	}

	public static <T> Optional<T> of(T value) {
		// Unlike ofNullable, of(null) gives a new, non-shared instance whose isPresent is false.
		return new Optional<>(value);
	}

	public static <T> Optional<T> ofNullable(T value) {
		return value == null ? Optional.<T>empty() : new Optional<>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return (Optional<T>) EMPTY;
	}

	public boolean isPresent() {
		return value != null;
	}

	/**
	 * @return the value, or null when none is present (callers such as PlayerFactory pass on a null default this way)
	 */
	public T get() {
		return value;
	}

	public void runIfPresent(OnAction<? super T> action) {
		if (value != null) {
			action.run(value);
		}
	}

	public void runIfAbsent(Runnable runnable) {
		if (value == null) {
			runnable.run();
		}
	}
}
