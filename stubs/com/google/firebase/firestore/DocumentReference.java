// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore in stubs/).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Writes the document anew with the object's fields, read through its getters.
     */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Method method : data.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && method.getParameterCount() == 0
                        && method.getDeclaringClass() != Object.class) {
                    // Only getters are read; Firestore's mapper also reads public fields and
                    // honors @Exclude and @PropertyName.
                    fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(data));
                }
            }
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
        firestore.documents(collectionPath).put(id, FirebaseFirestore.copy(fields));
        // Already complete here; Firestore's set() task completes only after the write.
        return Tasks.forResult(null);
    }

    /**
     * A copy of the document's fields, null when there is no such document.
     */
    Map<String, Object> read() {
        return FirebaseFirestore.copy(firestore.documents(collectionPath).get(id));
    }

    void update(String field, Object value) {
        firestore.documents(collectionPath).get(id).put(field, value);
    }
}
