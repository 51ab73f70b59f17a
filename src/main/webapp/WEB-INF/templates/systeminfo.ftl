<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>系统信息</title>
${jslib}
</head>
<body>
<h3>系统信息 (${current_date})</h3>
<p>临时目录：${tmp_dir}；JVM 剩余/占用/最大：${jvm_remain} / ${jvm_occupy} / ${jvm_max}</p>
<#macro tasks list>
<table border="1">
	<tr><th>编号</th><th>组</th><th>说明</th><th>状态</th><th>开始时间</th><th>上次执行</th><th>下次执行</th><th>执行次数</th><th>出错次数</th><th>操作</th></tr>
	<#list list as t>
	<tr>
		<td>${t.id}</td><td>${t.group}</td><td>${t.desc}</td><td>${t.state}</td>
		<td>${t.start_time}</td><td>${t.pre_fire_time}</td><td>${t.next_fire_time}</td>
		<td>${t.fire_count}</td><td>${t.fire_count_error}</td>
		<td>
			<#if t.pause><a href="pause.do?taskId=${t.id}&taskGroup=${t.group}">暂停</a>
			<a href="resume.do?taskId=${t.id}&taskGroup=${t.group}">恢复</a></#if>
			<#if t.remove><a href="remove.do?taskId=${t.id}&taskGroup=${t.group}">移除</a></#if>
		</td>
	</tr>
	</#list>
</table>
</#macro>
<h4>运行中的任务</h4>
<@tasks list=runningTask/>
<h4>等待中的任务</h4>
<@tasks list=waitingTask/>
<h4>线程 (${threads?size})</h4>
<ul>
<#list threads as th><#if th??><li>${th.name}</li></#if></#list>
</ul>
</body>
</html>
