package subscriber;

import org.greenrobot.eventbus.EventBusException;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public final class SubscriberClassInfo {
  public final Class subscriberClass;
  public final SubscriberMethodInfo[] methodInfos;

  public SubscriberClassInfo(Class subscriberClass, SubscriberMethodInfo[] methodInfos) {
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
