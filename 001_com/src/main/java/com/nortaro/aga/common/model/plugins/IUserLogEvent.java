package com.nortaro.aga.common.model.plugins;

//the interface that defines objects that get logged to an IUserLog
public interface IUserLogEvent {
}
