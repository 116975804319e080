package com.quavavex.tadpole.bean;

/** HTTP 接口的应答：与 HttpBean 同形 */
public class Response extends HttpBean {
}
