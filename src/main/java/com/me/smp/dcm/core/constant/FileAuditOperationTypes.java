/*
 * Maps numeric file-audit operation ids to enum constants, each carrying an i18n display key and a
 * priority, and offers static lookup by id. A map filled once at class load from values() backs
 * both lookups, so each id must stay unique or a later constant would replace an earlier one.
 */
package com.me.smp.dcm.core.constant;

import java.util.HashMap;
import java.util.Map;

public enum FileAuditOperationTypes {

    /**
     * File audit operation types with their type id, display key and priority.
     */
    COPY(8, "smp.dcm.fileaudit.COPY", 3),
    /**
     * The id order and the priority order differ: DELETE has id 3 but priority 5, and READ has id
     * 6 but priority 8. UNKNOWN is 0 in both.
     */
    CREATE(1, "smp.common.CREATE", 1),
    DELETE(3, "smp.common.DELETE", 5),
    MODIFY(5, "smp.common.MODIFY", 2),
    MOVE(7, "smp.dcm.fileaudit.MOVE", 4),
    OPEN(2, "smp.common.OPEN", 7),
    READ(6, "smp.dcm.fileaudit.READ", 8),
    RENAME(4, "smp.common.RENAME", 6),
    UNKNOWN(0, "dc.common.UNKNOWN", 0);

    private final int fileAuditTypeID;
    private final String fileAuditOperation;
    private final int priority;

    FileAuditOperationTypes(int fileAuditTypeID, String fileAuditOperation, int priority) {
        this.fileAuditTypeID = fileAuditTypeID;
        this.fileAuditOperation = fileAuditOperation;
        this.priority = priority;
    }

    public int getFileAuditTypeID() {
        return this.fileAuditTypeID;
    }

    public String getFileAuditOperation() {
        return this.fileAuditOperation;
    }

    public int getPriority() {
        return this.priority;
    }

    private static final Map<Integer, FileAuditOperationTypes> TYPE_ID_TO_OPERATION_TYPES = new HashMap<>();

    static {
        // Static initialisers run in source order, so this block must stay below the map
        // declaration. The enum constants already exist by the time it runs.
        for (final FileAuditOperationTypes type : values()) {
            TYPE_ID_TO_OPERATION_TYPES.put(type.getFileAuditTypeID(), type);
        }
    }

    /**
     * An id with no constant, for example 9, gives a null map entry, so this call throws
     * NullPointerException.
     */
    public static String getFileAuditOperationWithId(int fileAuditTypeID){
        return TYPE_ID_TO_OPERATION_TYPES.get(fileAuditTypeID).getFileAuditOperation();
    }
    
    /**
     * Returns null for an id with no constant instead of UNKNOWN; only id 0 yields UNKNOWN.
     */
    public static FileAuditOperationTypes getFileAuditOperationTypeDetailsWithId(int fileAuditTypeID){
        return TYPE_ID_TO_OPERATION_TYPES.get(fileAuditTypeID);
    }
    
}
