<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<html><body><p>602 文件上传失败</p></body></html>
