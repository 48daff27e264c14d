package subscriber;

import B0.c_2;

import eventbus.EventBusException;
import eventbus.SubscriberMethod;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public final class SubscriberClassInfo {
  public final Class subscriberClass;
  public final c_2[] methodInfos;

  public SubscriberClassInfo(Class subscriberClass, c_2[] methodInfos) {
    this.subscriberClass = subscriberClass;
    this.methodInfos = methodInfos;
  }

  public final SubscriberMethod findSubscriberMethod(
      String methodName, Class eventType, ThreadMode threadMode) {
    Class paramTypes = subscriberClass;
    try {
      Method declaredMethod = paramTypes.getDeclaredMethod(methodName, eventType);
      return new SubscriberMethod(declaredMethod, eventType, threadMode, 0, false);
    } catch (NoSuchMethodException e) {
      throw new EventBusException(
          "Could not find subscriber method in "
              + paramTypes
              + ". Maybe a missing ProGuard rule?",
          e);
    }
  }
}
