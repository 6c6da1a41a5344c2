package com.raizlabs.android.dbflow.structure.database.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow's ProcessModelTransaction (DBFlow is not served): hands each model of a list
 * to a ProcessModel.
 */
public final class ProcessModelTransaction<T> {
    private final ProcessModel<T> processModel;
    private final List<T> models;

    ProcessModelTransaction(Builder<T> builder) {
        this.processModel = builder.processModel;
        this.models = builder.models;
    }

    /**
     * Models go in list order with no progress listener, unlike DBFlow, which can report each
     * processed model to one.
     */
    void execute() {
        for (T model : models) {
            processModel.processModel(model);
        }
    }

    public interface ProcessModel<T> {
        void processModel(T model);
    }

    public static final class Builder<T> {
        private final ProcessModel<T> processModel;
        private final List<T> models = new ArrayList<>();

        public Builder(ProcessModel<T> processModel) {
            this.processModel = processModel;
        }

        public Builder<T> addAll(List<T> models) {
            this.models.addAll(models);
            return this;
        }

        public ProcessModelTransaction<T> build() {
            return new ProcessModelTransaction<>(this);
        }
    }
}
