/*
 * Keeps a list of observers and calls Update on each one with this subject's id; Attach skips
 * observers already present by equals. Attaching or detaching from inside Update may throw
 * ConcurrentModificationException.
 */
package com.renlalia.wanyoucloud.renlalia.subject;

import java.util.ArrayList;
import java.util.List;

public abstract class Subject {

    private List<IObserver> observers = new ArrayList<>();

    protected int id;

    public Subject(int id) {
        this.id = id;
    }

    public void Attach(IObserver pObserver) {
        if (!observers.contains(pObserver)) {
            observers.add(pObserver);
        }
    }

    public void Detach(IObserver pObserver) {
        observers.remove(pObserver);
    }

    public void Notify() {
        for (IObserver observer : observers) {
            observer.Update(id);
        }
    }

}
