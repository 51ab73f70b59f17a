<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<html><body><p>604 SQL语句含有注入风险，已拒绝执行</p></body></html>
