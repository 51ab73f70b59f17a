<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<html><body><p>600 系统未注册</p></body></html>
