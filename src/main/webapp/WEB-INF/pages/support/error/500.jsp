<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<html><body><p>500 系统错误</p></body></html>
