package com.inet.remote.gui.modules.adhoc.components;

import com.inet.adhoc.base.model.FieldVO;
import com.inet.adhoc.base.model.SumVO;
import com.inet.adhoc.base.model.SumVO.Operation;
import com.inet.remote.gui.i18n.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A factory for sum operations that adds localized naming.
 */
public class SumOperationFactory 
{
    /**
     * Display the operations with localized names. 
     */
    public class OperationAction
    {
        private final Operation operation;
        
        /**
         * create a new OperationAction. Accessible only from this class. 
         * @param operation Sets {@link #operation}
         */
        private OperationAction(Operation operation)
        {
            this.operation = operation;
        }
        
        /**
         * The text is built on every call from the current messages. Percentile gets its own
         * ordinal word; all other operations share the other one.
         */
        @Override
        public String toString()
        {
            // get ordinal as string
            String ordinal; 
            if(operation == Operation.Percentile){
                ordinal = msg.getMsg("SumOperation.ordinalP"); 
            } else {
                ordinal = msg.getMsg("SumOperation.ordinalN"); 
            }    
            
            // The message key is "SumOperation." followed by the operation's string form.
            return msg.getMsg("SumOperation."+operation, ordinal);
        }
    }
    
    /**
     * This factory uses this class to obtain localized strings. 
     */
    private final Msg msg;
    
    // one cached action per operation 
    private HashMap<Operation, OperationAction> operationActions  = new HashMap<Operation, OperationAction>();

    
    private final Locale locale;  
    /**
     * Create a new factory 
     * @param msg The message helper to use for localization 
     * @param locale The locale used for generating sum names 
     */
    public SumOperationFactory(Msg msg, Locale locale)
    {
        // create descriptive names for the operations 
        for(Operation op: Operation.values()) {
            // Safe before msg is assigned, because OperationAction reads msg only inside
            // toString().
            operationActions.put(op, new OperationAction(op)); 
        }
        
        this.msg = msg; 
        this.locale = locale;
    }
    
    /**
     * Get a list of all OperationActions that are allowed for the given field's value type,
     * 
     * @see SumVO#getOperations(com.inet.adhoc.base.model.FieldVO, boolean) 
     * @param field the field to allow actions for 
     * @param allowTextOperations whether operations on strings should be allowed. 
     * @return the OperationActions for the given field 
     */
    public List<OperationAction> getOperationActions(FieldVO field, boolean allowTextOperations) 
    {
        List<SumVO.Operation> operations = SumVO.getOperations(field, allowTextOperations); 
        List<OperationAction> actions = new ArrayList<OperationAction>(operations.size());
        
        for(int i=0;i<operations.size();++i) {
            // Returns the cached instances, so identity comparisons between actions from separate
            // calls match.
            actions.add(getOperationAction(operations.get(i)));
        }   
        
        return actions; 
    }

    /**
     * @param op the operation to get the text for
     * @return an Action for the given operation. 
     */
    public OperationAction getOperationAction(Operation op) 
    {
        // Every Operation value is cached by the constructor, so null comes back only for a null
        // operation.
        return operationActions.get(op);
    }
    
    /**
     * @param action The action to read the operation from 
     * @return the operation the given action uses. 
     */
    public Operation getOperation(OperationAction action)
    {
        return action.operation; 
    }
    
    
    /**
     * Keeps only fields whose value type is 6 or 7. A null list gives a new empty list, never
     * null.
     */
    public List<FieldVO> filterNumericFields(List<FieldVO> fields) 
    {
        ArrayList<FieldVO> numberFields = new ArrayList<FieldVO>(); 
        
        if(fields != null) {
            for(FieldVO field: fields) {
                if(field.getValueType() == 7 || field.getValueType() == 6) {
                    numberFields.add(field); 
                }
            }    
        }
        
        
        return numberFields; 
    }

    /**
     * Create an new SumVO from the given field and decide if the sum METHOD itself 
     * should be displayed in the sum name. 
     * 
     * @see SumVO#SumVO(com.inet.adhoc.base.model.FieldVO, java.util.Locale, boolean) 
     * @param field The field to create a sum from 
     * @param existingSums List of existing sum settings
     * @param detailedSumName If true, the method used for summing is part of the name of the sum. 
     * @return a new sum and a proposal for a name that is not already in use. 
     */
    public SumVO createSum(FieldVO field, List<SumVO> existingSums, boolean detailedSumName)
    {
        SumVO sum = new SumVO(field, locale, detailedSumName);
        sum.setName(generateSumName(sum, existingSums, detailedSumName));
        return sum; 
    }

    /**
     * The sum itself is left out by identity, so renaming an existing sum does not collide with
     * its own current name.
     */
    public String generateSumName(SumVO sumVO, List<SumVO> existingSums, boolean detailedSumName)
    {
        // create a list of all currently used sum names
        String names[] = new String[0]; 
        
        ArrayList<String> nameList = new ArrayList<String>();
        
        if(existingSums != null && existingSums.size() > 0) {
            for(SumVO vo: existingSums) {
                if(vo != sumVO) {
                    nameList.add(vo.getName()); 
                }
            }
            names = new String[nameList.size()];
            names = nameList.toArray(names);
        }
        
        return SumVO.generateLocalizedName(sumVO, names, detailedSumName, locale);
    }

}
