package com.norvilix.eate.service;

import com.norvilix.eate.httpclient.ServerResponse;

import lombok.Data;

@Data
public class ClickServerEvent {
    public ServerResponse serverResponse;
}
