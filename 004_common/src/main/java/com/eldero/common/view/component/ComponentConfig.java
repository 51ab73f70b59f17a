/*
 * Holds one component's resources as read by ComponentConfiger: lists of css and js entries, each
 * a map with the keys "path" and "browser", plus the ids of the components it depends on.
 */
package com.eldero.common.view.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能说明：组件配置bean
 */
public class ComponentConfig implements Serializable {

    private String id;

    private ArrayList<HashMap<String, String>> css;

    private ArrayList<HashMap<String, String>> js;

    /**
     * Ids of components that must be emitted before this one; null when the component declares
     * none.
     */
    private String[] dependencies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<HashMap<String, String>> getCss() {
        return css;
    }

    public void setCss(ArrayList<HashMap<String, String>> css) {
        this.css = css;
    }

    public ArrayList<HashMap<String, String>> getJs() {
        return js;
    }

    public void setJs(ArrayList<HashMap<String, String>> js) {
        this.js = js;
    }

    public String[] getDependencies() {
        return dependencies;
    }

    public void setDependencies(String[] dependencies) {
        this.dependencies = dependencies;
    }
}
