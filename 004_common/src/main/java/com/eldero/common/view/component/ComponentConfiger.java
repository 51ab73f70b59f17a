/*
 * Reads component definitions from an XML file into a static cache keyed by component id, then
 * renders HTML link and script tags for a component with its dependencies first. initComponent or
 * load must run before buildCode, which looks components up in that cache. buildCode walks
 * dependencies recursively through a caller-supplied set of emitted ids and skips those already in
 * it. buildCssTag and buildJsTag format one entry each, wrapping it in a conditional comment when
 * a browser condition is given.
 */
package com.eldero.common.view.component;

import com.eldero.common.BaseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 功能说明：组件依赖配置工具，用于检测组件间的依赖关系
 */
public class ComponentConfiger {

    // 缓存
    private static Map<String, ComponentConfig> configs = new HashMap<String, ComponentConfig>();

    public static void initComponent() {
        load(BaseInfo.getRealPath() + "/WEB-INF/config/component.xml");
    }

    /**
     * 获取组件的依赖配置
     * 
     * @param file
     */
    public static void load(String file) {
        File xml = new File(file);
        try {
            // Jsoup parses the file leniently as HTML, so component, css and js are matched as
            // plain tag names. Any exception here or below is logged, and the cache keeps whatever
            // was stored before it.
            Document doc = Jsoup.parse(xml, "UTF-8");
            Elements components = doc.getElementsByTag("component");
            String contextPath = BaseInfo.getContextPath();
            if (components != null && components.size() > 0) {
                for (Element element : components) {
                    String id = element.attr("id");
                    String[] dependencies = null;

                    ArrayList<HashMap<String, String>> cssList = new ArrayList<HashMap<String, String>>();
                    ArrayList<HashMap<String, String>> jsList = new ArrayList<HashMap<String, String>>();

                    Elements tags = element.children();
                    for (Element tag : tags) {
                        String path = tag.text();
                        // Relative paths get the context path prepended, e.g. "/js/a.js" under
                        // context "/app" becomes "/app/js/a.js"; absolute http and https URLs are
                        // kept as they are.
                        if (!path.startsWith("http://") && !path.startsWith("https://")) {
                            path = contextPath + path;
                        }

                        String tagName = tag.tagName();
                        if (tagName.equals("css")) {
                            HashMap<String, String> cssMap = new HashMap<String, String>();
                            cssMap.put("path", path);
                            // A missing browser attribute reads as an empty string in Jsoup, which
                            // the tag builders treat as no condition.
                            cssMap.put("browser", tag.attr("browser"));
                            cssList.add(cssMap);
                        } else if (tagName.equals("js")) {
                            HashMap<String, String> jsMap = new HashMap<String, String>();
                            jsMap.put("path", path);
                            jsMap.put("browser", tag.attr("browser"));
                            jsList.add(jsMap);
                        } else { //dependencies
                            // Any child that is neither css nor js is read as a comma-separated
                            // dependency list, with whitespace around each id removed.
                            String temp = tag.text();
                            if (temp != null && temp.length() > 0) {
                                dependencies = temp.trim().split("\\s*,\\s*");
                            }
                        }

                        // A fresh config is stored after every child, and each one shares the same
                        // css and js lists. The entry left for the id therefore holds all of them
                        // and the dependencies seen so far. A component without children gets no
                        // entry, and a repeated id replaces the earlier one.
                        ComponentConfig componentConfig = new ComponentConfig();
                        componentConfig.setCss(cssList);
                        componentConfig.setJs(jsList);
                        componentConfig.setDependencies(dependencies);
                        configs.put(id, componentConfig);
                    }
                }
            }
        } catch (Exception e) {
            LogFactory.getLog(ComponentConfiger.class).error(e.getMessage(), e);
        }
    }

    /**
     * 根据配置生成depends对应的静态文件路径
     * 
     * @param component
     * @param prepared
     */
    public static StringBuffer buildCode(String component, Set<String> prepared) {
        // The component must be in the cache. The prepared set is updated in place and shared
        // across the recursive calls.
        ComponentConfig config = configs.get(component);
        ArrayList<HashMap<String, String>> css = config.getCss();
        ArrayList<HashMap<String, String>> js = config.getJs();
        String[] dependencies = config.getDependencies();
        StringBuffer sb = new StringBuffer();
        //先loading依赖
        if (dependencies != null && dependencies.length > 0) {
            for (int i = 0; i < dependencies.length; i++) {
                String id = dependencies[i];
                // Dependencies already in prepared are skipped. For example, if A depends on B and
                // C, and C depends on B, the output is B's tags, then C's, then A's, with B
                // written once.
                if (!prepared.contains(id)) {
                    sb.append(buildCode(id, prepared));
                }
            }
        }
        //再loading自己
        if (css != null && css.size() > 0) {
            for (int i = 0; i < css.size(); i++) {
                sb.append(buildCssTag(css.get(i)));
            }
        }
        if (js != null && js.size() > 0) {
            for (int i = 0; i < js.size(); i++) {
                sb.append(buildJsTag(js.get(i)));
            }
        }
        // The component is marked only after its own tags are appended, so a dependency not yet
        // prepared is written ahead of the component that needs it.
        prepared.add(component);
        return sb;
    }

    /**
     * 生成CSS样式
     * 
     * @param map
     * @return
     */
    private static String buildCssTag(HashMap<String, String> map) {
        String path = map.get("path");
        String browser = map.get("browser");
        StringBuilder sb = new StringBuilder();
        // An empty or blank browser condition yields a plain link tag. Otherwise the tag is
        // wrapped in a conditional comment, e.g. browser "lt IE 9" gives "<!--[if lt IE 9]>"
        // before it and "<![endif]-->" after it.
        if (browser == null || browser.trim().length() == 0) {
            sb.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"").append(path).append("\"/>\n");
        } else {
            sb.append("<!--[if ").append(browser).append("]>\n");
            sb.append("<link type=\"text/css\" rel=\"stylesheet\" href=\"").append(path).append("\"/>\n");
            sb.append("<![endif]-->\n");
        }

        return sb.toString();
    }

    /**
     * 生成JS脚本
     * 
     * @param map
     * @return
     */
    private static String buildJsTag(HashMap<String, String> map) {
        String path = map.get("path");
        String browser = map.get("browser");
        StringBuilder sb = new StringBuilder();
        // Same rule as buildCssTag, applied to a script tag.
        if (browser == null || browser.trim().length() == 0) {
            sb.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>\n");
        } else {
            sb.append("<!--[if ").append(browser).append("]>\n");
            sb.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>\n");
            sb.append("<![endif]-->\n");
        }

        return sb.toString();
    }

}
