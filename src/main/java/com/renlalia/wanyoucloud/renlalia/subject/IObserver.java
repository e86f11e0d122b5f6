/*
 * Called by Subject.Notify with the id of the subject that fired.
 */
package com.renlalia.wanyoucloud.renlalia.subject;

public interface IObserver {

    public void Update(int subjectId);
}
