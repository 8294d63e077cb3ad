/*
 * Stand-in for Forge's ForgeConfigSpec, not the real class: the values a mod declares, read from a
 * TOML file with night-config. A missing or invalid value (wrong type, out of range, a list element
 * the validator refuses) is replaced by its default, and the file is written back, with each
 * value's comment, when anything was missing or replaced.
 */
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(Path file) throws Exception {
        boolean exists = Files.exists(file);
        boolean changed = !exists;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().build()) {
            if (exists) config.load();
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                changed |= !value.accept(raw);
                config.set(value.path, value.value);
                config.setComment(value.path, value.comment);
            }
            if (changed) {
                Files.createDirectories(file.getParent());
                config.save();
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(List.of(path), comment, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(List.of(path), comment, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path, comment, defaultSupplier, raw -> {
                if (!(raw instanceof List<?> list) || !list.stream().allMatch(elementValidator)) return null;
                @SuppressWarnings("unchecked") List<? extends T> typed = (List<? extends T>) List.copyOf(list);
                return typed;
            }));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final String comment;
        private final Supplier<T> defaultSupplier;
        /** The file's value as T, or null when it is missing or invalid. */
        private final Function<Object, T> reader;
        T value;

        ConfigValue(List<String> path, String comment, Supplier<T> defaultSupplier, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.reader = reader;
        }

        /** Takes the file's value, or the default in its place; false when the default was taken. */
        boolean accept(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read != null ? read : defaultSupplier.get();
            return read != null;
        }

        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, () -> defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, () -> defaultValue, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
