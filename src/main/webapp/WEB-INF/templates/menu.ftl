<#-- 菜单(Menu.parse)：top_menus为顶级菜单项，子项逐级输出；page/tree/onClick和子菜单都为空的项隐藏 -->
<#macro menuItems items>
<#list items as item>
<#if !item.autoHide>
<#if item.separator>
<li class="menu-separator"></li>
<#else>
<li id="menu_${item.id}"<#if item.clazz?has_content> class="${item.clazz}"</#if><#if item.style?has_content> style="${item.style}"</#if>><a href="javascript:void(0)"<#if item.page?has_content> data-page="${item.page}"</#if><#if item.tree?has_content> data-tree="${item.tree}"</#if><#if item.channel?has_content> data-channel="${item.channel}"</#if><#if item.onClick?has_content> onclick="${item.onClick}"</#if>>${item.name}</a>
<#if item.subMenuItems?size gt 0>
<ul class="menu-sub">
<@menuItems items=item.subMenuItems/>
</ul>
</#if>
</li>
</#if>
</#if>
</#list>
</#macro>
<ul class="menu">
<@menuItems items=top_menus/>
</ul>
