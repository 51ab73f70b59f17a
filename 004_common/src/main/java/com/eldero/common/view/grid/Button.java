/*
 * Models a grid toolbar button with an icon, a JavaScript function name, a label, a tooltip, extra
 * DOM attributes and child buttons, and inherits its permission data from PermissionStructure.
 * Instances come from getInstance or the getX factories and are configured through chained setters
 * that return this. Child buttons are filtered by permission when added, and getDomAttrsStr turns
 * the attribute map into markup text.
 */
package com.eldero.common.view.grid;

import com.eldero.common.permission.IPermissionCheckor;
import com.eldero.common.permission.PermissionStructure;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能说明：表格工具条按钮模型
 */
public class Button extends PermissionStructure {

    /**
     * 子按钮（父子触发菜单）
     */
    private List<Button> subButtons = new ArrayList<>();

    /**
     * The label doubles as the tooltip.
     */
    public static Button getInstance(String icon, String function, String value) {
        return getInstance(icon, function, value, value);
    }

    /**
     * Builds a button whose tooltip may differ from its label; the icon is encoded as in
     * encodeIcon.
     */
    public static Button getInstance(String icon, String function, String value, String tip) {
        return new Button(icon, function, value, tip);
    }

    private Button(String icon, String function, String value) {
        this(icon, function, value, value);
    }

    private Button(String icon, String function, String value, String tip) {
        // Only the constructor encodes the icon; setIcon stores its argument as given.
        this.icon = encodeIcon(icon);
        this.function = function;
        this.value = value;
        this.tip = tip;
    }

    /**
     * Turns a bare hex code such as "f300a" into the character reference "&#xf300a;", and leaves
     * values already containing "&#x" alone.
     */
    private String encodeIcon(String icon) {
        // A null or empty icon is returned unchanged, so no reference is produced for it.
        if (StringUtil.isNotEmpty(icon)) {
            if (!StringUtil.contains(icon, "&#x")) {
                icon = "&#x" + icon + ";";
            }
        }
        return icon;
    }

    public Button setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Button setFunction(String function) {
        this.function = function;
        return this;
    }

    public Button setValue(String value) {
        this.value = value;
        return this;
    }

    public boolean isPlain() {
        return plain;
    }

    @Deprecated
    public void setPlain(boolean plain) {
        this.plain = plain;
    }

    public String getIcon() {
        return icon;
    }

    public String getFunction() {
        return function;
    }

    public String getValue() {
        return value;
    }

    public String getTip() {
        return tip;
    }

    public Button setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public Button setPermission(String moduleId, String functionId) {
        this.setModuleId(moduleId);
        this.setFunctionId(functionId);
        return this;
    }

    /**
     * 扩展了带参数
     * 
     * @param moduleId
     * @param functionId
     * @param params
     * @return
     */
    public Button setPermission(String moduleId, String functionId, String params) {
        this.setModuleId(moduleId);
        this.setFunctionId(functionId);
        this.setParams(params);
        return this;
    }

    public Button setAllowed(boolean allowedAdmin, boolean allowedGroup) {
        this.setAllowedAdmin(allowedAdmin);
        this.setAllowedGroup(allowedGroup);
        return this;
    }

    /**
     * Returns the live list, so children added directly through it bypass the permission filter in
     * addSubButton.
     */
    public List<Button> getSubButtons() {
        return subButtons;
    }

    public Button addSubButton(Button button) {
        if (button != null) {
            // A child is kept only when its hasRight check passes. A null or unpermitted child is
            // dropped without notice, and this button is returned either way.
            if (button.hasRight()) {
                subButtons.add(button);
            }
        }
        return this;
    }

    public Button addSubButton(Button button,IPermissionCheckor<Button> iPermissionCheckor) {
        if (button != null) {
            // Without a checker the child falls back to hasRight. With one, the checker's result
            // is passed as show, and addSubButton(button, true) still calls hasRight, so both
            // checks must pass.
            if (iPermissionCheckor == null) {
                addSubButton(button);
            }else {
                addSubButton(button, iPermissionCheckor.check(button));
            }
        }
        return this;
    }

    /**
     * When show is false the child is dropped without calling hasRight.
     */
    public Button addSubButton(Button button, boolean show) {
        if (button != null) {
            if (show) {
                addSubButton(button);
            }
        }
        return this;
    }

    /**
     * Returns the live map, so changes made through it show up in getDomAttrsStr.
     */
    public Map<String, String> getDomAttrs() {
        return domAttrs;
    }

    /**
     * Builds space-separated key="value" pairs in the map's iteration order, e.g. {data-id=5}
     * gives data-id="5". An empty map yields an empty string.
     */
    public String getDomAttrsStr() {
        String str = "";
        if (domAttrs.size() > 0) {
            Set<String> keys = domAttrs.keySet();
            StringBuffer sb = new StringBuffer();
            for (String key : keys) {
                sb.append(key).append("=\"").append(domAttrs.get(key)).append("\" ");
            }
            str = sb.toString().trim();
            // The text is taken before the buffer is cleared.
            StringUtil.cleanStringBuffer(sb);
            return str;
        }
        return str;
    }

    public Button addDomAttr(String key, String value) {
        if (StringUtil.isNotEmpty(key)) {
            // Entries with an empty key are ignored. The value goes through StringUtil.getString,
            // and a repeated key overwrites the earlier value.
            domAttrs.put(key, StringUtil.getString(value));
        }
        return this;
    }

    private String icon;

    private String function;

    private String value;

    private String tip;

    private boolean plain = true;

    private Map<String, String> domAttrs = new HashMap<>();

    /**
     * These are shared instances, one object per constant, so chained setters or addSubButton
     * calls on them change the button for every user. The getX factories below return a new button
     * on each call.
     */
    @Deprecated
    public static final Button ADD = getInstance("f300a", "add", "新增");
    @Deprecated
    public static final Button EDIT = getInstance("f2020", "edit", "修改");
    @Deprecated
    public static final Button SAVE = getInstance("f5021", "save", "保存");
    @Deprecated
    public static final Button REMOVE = getInstance("f300b", "remove", "删除");
    @Deprecated
    public static final Button CLEAN = getInstance("f3001", "clean", "清空");
    @Deprecated
    public static final Button IMPORT = getInstance("f0028", "import", "导入");
    @Deprecated
    public static final Button EXPORT = getInstance("f0029", "export", "导出");
    @Deprecated
    public static final Button RELOAD = getInstance("f5022", "reload", "刷新");
    @Deprecated
    public static final Button HELP = getInstance("f503a", "help", "帮助");
    /**
     * Icon codes without a leading f, such as 260c, are encoded the same way, into "&#x260c;".
     */
    @Deprecated
    public static final Button BACK = getInstance("260c", "back", "返回");
    @Deprecated
    public static final Button COPY = getInstance("f2017", "copy", "复制");
    @Deprecated
    public static final Button PASTE = getInstance("f508a", "paste", "粘贴");
    @Deprecated
    public static final Button PRINT = getInstance("f5003", "print", "打印");
    @Deprecated
    public static final Button UNDO = getInstance("2604", "undo", "撤销");
    @Deprecated
    public static final Button CUT = getInstance("f201a", "cut", "剪切");
    @Deprecated
    public static final Button UPLOAD = getInstance("f002d", "upload", "上传");
    @Deprecated
    public static final Button DOWNLOAD = getInstance("f002c", "download", "下载");

    public static Button getAdd() {
        return getInstance("f300a", "add", "新增");
    }

    public static Button getEdit() {
        return getInstance("f2020", "edit", "修改");
    }

    public static Button getSave() {
        return getInstance("f5021", "save", "保存");
    }

    public static Button getRemove() {
        return getInstance("f300b", "remove", "删除");
    }

    public static Button getClean() {
        return getInstance("f3001", "clean", "清空");
    }

    public static Button getImport() {
        return getInstance("f0028", "import", "导入");
    }

    public static Button getExport() {
        return getInstance("f0029", "export", "导出");
    }

    public static Button getReload() {
        return getInstance("f5022", "reload", "刷新");
    }

    public static Button getHelp() {
        return getInstance("f503a", "help", "帮助");
    }

    public static Button getBack() {
        return getInstance("260c", "back", "返回");
    }

    public static Button getCopy() {
        return getInstance("f2017", "copy", "复制");
    }

    public static Button getPaste() {
        return getInstance("f508a", "paste", "粘贴");
    }

    public static Button getPrint() {
        return getInstance("f5003", "print", "打印");
    }

    public static Button getUndo() {
        return getInstance("2604", "undo", "撤销");
    }

    public static Button getCut() {
        return getInstance("f201a", "cut", "剪切");
    }

    public static Button getUpload() {
        return getInstance("f002d", "upload", "上传");
    }

    public static Button getDownload() {
        return getInstance("f002c", "download", "下载");
    }
}
