/*
 * Carries the id, name, description and date of one patch to callers. Code outside the model
 * package must use SumPatchInfoBuilder, because the constructor is package-private. Each builder()
 * call copies the builder's four strings into a new object, so one builder can yield several equal
 * but distinct instances.
 */
package com.baidu.libkarma.model;

/**
 * 补丁的综合信息，提供给外部调用
 */

public class SumPatchInfo {
    private String id;
    private String name;
    private String description;
    private String date;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    /**
     * This is the only setter, so date is the one field that can change after building.
     */
    public void setDate(String date) {
        this.date = date;
    }

    SumPatchInfo(SumPatchInfoBuilder patchInfoBuilder) {
        this.name = patchInfoBuilder.name;
        this.description = patchInfoBuilder.description;
        this.id = patchInfoBuilder.id;
        this.date = patchInfoBuilder.date;
    }

    @Override
    public String toString() {
        // Labels date as load_time because the shown data classes fill it from that column.
        return "id: " + this.id
                + ", name: " + this.name
                + ", description: " + this.description
                + ", load_time: " + this.date;
    }

    public static class SumPatchInfoBuilder {
        private String id;
        private String name;
        private String description;
        private String date;
        public SumPatchInfoBuilder (String id, String name, String description,
                                    String date) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.date = date;
        }
        public SumPatchInfo builder() {
            return new SumPatchInfo(this);
        }
    }
}
